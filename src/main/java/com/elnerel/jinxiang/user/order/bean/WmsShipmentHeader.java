package com.elnerel.jinxiang.user.order.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class WmsShipmentHeader implements Serializable {
}
