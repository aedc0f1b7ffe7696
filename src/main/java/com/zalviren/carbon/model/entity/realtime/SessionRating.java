package com.zalviren.carbon.model.entity.realtime;

public class SessionRating extends RealTime {
}
