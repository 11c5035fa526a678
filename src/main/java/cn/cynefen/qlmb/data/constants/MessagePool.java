/*
 * Static mutable slots for the current app user, the panel user and the login and logout flags.
 * They are shared across the process without any synchronisation.
 */
package cn.cynefen.qlmb.data.constants;

import cn.cynefen.qlmb.data.AppUser;
import cn.cynefen.qlmb.data.vo.User;

public class MessagePool {
    public static AppUser appUser;
    public static User user;
    public static boolean loginFlag;
    public static boolean logoutFlag;
}
