package com.zalviren.carbon.model.entity;

import com.zalviren.carbon.model.entity.realtime.RealTime;

public class ComponentNotify extends RealTime {
}
