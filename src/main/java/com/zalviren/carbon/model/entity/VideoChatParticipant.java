package com.zalviren.carbon.model.entity;

public class VideoChatParticipant {
}
