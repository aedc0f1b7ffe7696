package com.zalviren.carbon.model.amazon;

public class AmazonCue {
}
