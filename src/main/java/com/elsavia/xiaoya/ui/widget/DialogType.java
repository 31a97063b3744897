/*
 * Kinds of dialog MyDialog can show; LODDING selects the progress spinner.
 */
package com.elsavia.xiaoya.ui.widget;

public enum DialogType {
    //信息提示框，错误提示框，成功提示框，加载框
    WARIN, ERROR, SUCCESS, LODDING
}
