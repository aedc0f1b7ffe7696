package com.zalviren.carbon.model.chatkit;

public class MessageStateHolder {
}
