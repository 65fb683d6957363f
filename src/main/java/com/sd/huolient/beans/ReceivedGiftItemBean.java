package com.sd.huolient.beans;

public class ReceivedGiftItemBean {
}
