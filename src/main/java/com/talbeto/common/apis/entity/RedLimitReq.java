package com.talbeto.common.apis.entity;

public class RedLimitReq extends BaseReq {
}
