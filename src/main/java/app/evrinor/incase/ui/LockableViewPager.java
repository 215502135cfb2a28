package app.evrinor.incase.ui;

public class LockableViewPager {
}
