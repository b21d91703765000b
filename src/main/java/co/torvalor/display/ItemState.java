package co.torvalor.display;

/**
 * 照片页渲染单元的状态.
 */
public enum ItemState {
    /** 不可见. */
    UnVisiable, 
    /** 静止. */
    Quiet,
    /** 选择. */
    Selected,
    /** 惯性滑动. */
    Fling
}
