package com.talbeto.common.apis.entity;

public class AppVerReq extends BaseReq {
}
