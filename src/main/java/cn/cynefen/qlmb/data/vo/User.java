package cn.cynefen.qlmb.data.vo;

/**
 * The panel's user as held in {@code MessagePool.user}; the app only tests whether one is held.
 */
public class User {
}
