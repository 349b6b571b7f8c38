package com.mx.talbetia.lord.common.util.swipemenulistview;

/**
 * 为列表的每一行创建侧滑菜单：按 menu.getViewType() (即适配器的 getItemViewType) 加入菜单项。
 */
public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
