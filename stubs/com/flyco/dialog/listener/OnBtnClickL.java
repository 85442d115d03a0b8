// Stand-in for FlycoDialog's OnBtnClickL (not served).
package com.flyco.dialog.listener;

public interface OnBtnClickL {
    void onBtnClick();
}
