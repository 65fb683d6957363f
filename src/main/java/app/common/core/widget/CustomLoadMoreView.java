package app.common.core.widget;

import app.adapter.AdapterAnimation;

/**
 * Load-more footer of the home video and session lists: the same footer as the other lists.
 */
public class CustomLoadMoreView extends AdapterAnimation {
}
