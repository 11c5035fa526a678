/*
 * Holds relative API paths and the integer codes that tag Handler messages for each request. Most
 * paths carry a "t" query parameter set from System.currentTimeMillis() during static
 * initialisation. That value is therefore fixed for the life of the process and does not change
 * per request. The two list paths end in a bare "?", so callers append their own query string.
 */
package cn.cynefen.qlmb.data.constants;

public class Constants {
    private static final int NO_LOGIN = 100;
    private static final int LOGIN = 1000;
    /**
     * LOGIN_URL and LOGIN_URL_2_10_13 build the same path, and each takes its own timestamp at
     * class initialisation.
     */
    public static final String LOGIN_URL = "/api/user/login?t=" + System.currentTimeMillis();
    public static final String LOGIN_URL_2_10_13 = "/api/user/login?t=" + System.currentTimeMillis();
    /**
     * EDIT_TASK uses the same /api/crons resource as GET_TASK_LIST and differs only in its query.
     */
    public static final String EDIT_TASK = "/api/crons?t=" + System.currentTimeMillis();
    public static final String GET_TOKEN_TEST = "/api/test?t=" + System.currentTimeMillis();
    public static final String RUN_TASK = "/api/crons/run?t=" + System.currentTimeMillis();
    public static final String DISABLE_TASK = "/api/crons/disable?t=" + System.currentTimeMillis();
    public static final String ENABLE_TASK = "/api/crons/enable?t=" + System.currentTimeMillis();
    /**
     * "###" is a literal placeholder segment. It must be replaced before the request is sent,
     * because nothing in this class fills it in.
     */
    public static final String SHOW_TASK_LOG = "/api/crons/###/log?t=" + System.currentTimeMillis();
    public static final String GET_TASK_LIST = "/api/crons?";
    public static final String DELETE_ENV = "/api/envs?t=" + System.currentTimeMillis();
    public static final String ENABLE_ENV = "/api/envs/enable?t=" + System.currentTimeMillis();
    public static final String DISABLE_ENV = "/api/envs/disable?t=" + System.currentTimeMillis();
    /**
     * ADD_ENV and EDIT_ENV resolve to the same path, so the HTTP method and the HandlerMSG code
     * are what tell the two requests apart.
     */
    public static final String ADD_ENV = "/api/envs?t=" + System.currentTimeMillis();
    public static final String EDIT_ENV = "/api/envs?t=" + System.currentTimeMillis();
    public static final String GET_ENV_LIST = "/api/envs?";
    public static final String NOTIFICATION_STATUS = "/api/user/notification?t=" + System.currentTimeMillis();
    /**
     * LOG_REMOVE_DAY and UPDATE_LOG_REMOVE_DAY also share a path and are separated only by their
     * message codes.
     */
    public static final String LOG_REMOVE_DAY = "/api/system/log/remove?t=" + System.currentTimeMillis();
    public static final String UPDATE_LOG_REMOVE_DAY = "/api/system/log/remove?t=" + System.currentTimeMillis();
    public static final String UPDATE_QLMB = "/api/system/update-check?t=" + System.currentTimeMillis();
    public static final String LOGIN_LOG_LIST = "/api/user/login-log?t=" + System.currentTimeMillis();

    /**
     * Message codes meant for Handler dispatch. The values 1100 to 1117 are all distinct, and
     * TOKEN_TEST at 101 sits apart from that range. They are compile-time constants, so they can
     * be read as Constants.HandlerMSG.X without an instance.
     */
    public class HandlerMSG {
        public static final int LOGIN_MESSAGE = 1100;
        public static final int GET_TASK_LIST = 1101;
        public static final int GET_ENV_LIST = 1102;
        public static final int RUN_TASK = 1103;
        public static final int DISABLE_TASK = 1104;
        public static final int ENABLE_TASK = 1105;
        public static final int SHOW_TASK_LOG = 1106;
        public static final int DELETE_ENV = 1107;
        public static final int ENABLE_ENV = 1108;
        public static final int DISABLE_ENV = 1109;
        public static final int ADD_ENV = 1110;
        public static final int EDIT_ENV = 1111;
        public static final int NOTIFICATION_STATUS = 1112;
        public static final int LOG_REMOVE_DAY = 1113;
        public static final int UPDATE_LOG_REMOVE_DAY = 1114;
        public static final int UPDATE_QLMB = 1115;
        public static final int LOGIN_LOG_LIST = 1116;
        public static final int EDIT_TASK = 1117;
        public static final int TOKEN_TEST = 101;
    }
}
