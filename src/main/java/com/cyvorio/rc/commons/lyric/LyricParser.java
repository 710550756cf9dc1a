/*
 * Reads a lyric file as UTF-8 text, gets a parser for it from LrcParserManager, parses the header
 * and then the body with that header, and stores the header on the resulting Lyric. parseFile is
 * the public entry and wraps parseFilePath; every failure is logged and turns into a null result,
 * so callers must check for null.
 */
package com.cyvorio.rc.commons.lyric;

import com.hyena.framework.clientlog.LogUtil;
import com.cyvorio.rc.commons.lyric.bean.Lyric;
import com.cyvorio.rc.commons.lyric.parser.ILyricParser;
import com.cyvorio.rc.commons.lyric.parser.LrcParserManager;
import com.cyvorio.rc.commons.xutils.FileUtils;

import java.io.File;

/**
 * 解析器
 * 
 */
public class LyricParser {

	/**
	 * 对文件进行解析
	 * 
	 * @param file
	 * @return
	 */
	public Lyric parseFile(File file) {
		Lyric lyric = null;
		try {
			lyric = parseFilePath(file.getAbsolutePath());
		} catch (Exception e) {
			LogUtil.error("Parser", e);
		}
		return lyric;
	}

	/**
	 * 对文件进行解析
	 * 
	 * @param filePath
	 * @return
	 * @throws Exception
	 */
	private Lyric parseFilePath(String filePath) throws Exception {
		Lyric lyric = null;

		try {
			File file = new File(filePath);
			String fileFormat = "utf-8";
			String content = FileUtils.readFileToString(file, fileFormat);
			ILyricParser parser = LrcParserManager.getInstance().createParser(filePath, content);

			ILyricParser.LyricsHeader header = parser.parseHeader(content);
			lyric = parser.parse(header, content);

			// If the parser returns a null Lyric, this call throws and the catch below turns the
			// result into null.
			lyric.setHeader(header);
		} catch (Throwable e) {
			LogUtil.error("Parser", e);
			lyric = null;
		}
		return lyric;
	}
}
