/*
 * Holds a shared bundle argument key plus empty nested classes.
 */
package com.cyvorio.rc.commons.xutils;

public class ConstUtils {

    public static String subjectTypeKey = "bundle_args_subject_type";

    public class Adventure {

    }

    public class BukeListening {

    }

    public class Web {

    }
}
