package com.elnerel.jinxiang.shesaid.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class StoryDetail implements Serializable {
}
