package com.zalviren.carbon.model.chatkit.entity;

public class TimeSolver {
}
