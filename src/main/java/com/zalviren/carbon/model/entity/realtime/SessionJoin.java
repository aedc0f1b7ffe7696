package com.zalviren.carbon.model.entity.realtime;

public class SessionJoin extends RealTime {
}
