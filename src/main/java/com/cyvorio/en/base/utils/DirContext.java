/*
 * Subclasses CommonDirContext without adding any members.
 */
package com.cyvorio.en.base.utils;

import com.cyvorio.rc.commons.xutils.CommonDirContext;

public class DirContext extends CommonDirContext {

}
