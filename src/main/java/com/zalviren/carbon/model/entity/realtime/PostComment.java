package com.zalviren.carbon.model.entity.realtime;

public class PostComment extends RealTime {
}
