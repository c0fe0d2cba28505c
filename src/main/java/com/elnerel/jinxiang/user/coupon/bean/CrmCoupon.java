package com.elnerel.jinxiang.user.coupon.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class CrmCoupon implements Serializable {
}
