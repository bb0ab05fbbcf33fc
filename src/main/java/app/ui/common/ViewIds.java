/*
 * Maps the view ids used by shared layouts to reassignable static fields, so common code can refer
 * to them through one place.
 */
package app.ui.common;

import com.dorvinia.backgrounderaser.R;

public abstract class ViewIds
{
	public static int titleView = R.id.titleView;
	public static int subtitleView = R.id.subTitleView;
	public static int iconView = R.id.iconView;
	public static int toolbarView = R.id.toolbar;
	public static int listView = R.id.list;
	public static int buttonView = R.id.buttonView;
	public static int footerView = R.id.footerLayout;
	public static int headerView = R.id.headerLayout;
}
