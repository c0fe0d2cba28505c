package com.elnerel.jinxiang.jinji.ui;

import io.rong.imkit.fragment.ConversationFragment;

/**
 * The chat of a live show's chat room, shown over the video.
 */
public class MConvasationFragment extends ConversationFragment {
}
