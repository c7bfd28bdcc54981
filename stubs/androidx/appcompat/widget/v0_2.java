package androidx.appcompat.widget;

/** Stand-in for the AppCompat interface that AppHelper implements; nothing calls a member. */
public interface v0_2 {
}
