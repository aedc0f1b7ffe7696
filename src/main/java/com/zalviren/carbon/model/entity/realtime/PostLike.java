package com.zalviren.carbon.model.entity.realtime;

public class PostLike extends RealTime {
}
