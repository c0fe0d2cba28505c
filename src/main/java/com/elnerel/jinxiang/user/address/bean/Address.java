package com.elnerel.jinxiang.user.address.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class Address implements Serializable {
}
