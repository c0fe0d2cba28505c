package com.elnerel.jinxiang.common.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ShareObj implements Serializable {
}
