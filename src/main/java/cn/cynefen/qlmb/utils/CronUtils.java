package cn.cynefen.qlmb.utils;

import org.quartz.CronExpression;

import java.text.ParseException;
import java.util.Date;

/**
 * Quartz-style cron expressions (seconds first; one of day-of-month and day-of-week is "?").
 */
public class CronUtils {

    /**
     * The first time after now that the expression fires.
     *
     * @throws ParseException when the expression can't be parsed
     */
    public static Date getNextExecution(String cron) throws ParseException {
        return new CronExpression(cron).getNextValidTimeAfter(new Date());
    }

    public static boolean isValid(String cron) {
        return CronExpression.isValidExpression(cron);
    }
}
