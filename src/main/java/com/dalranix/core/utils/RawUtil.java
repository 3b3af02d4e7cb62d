package com.dalranix.core.utils;

import com.dalranix.core.app.ExApplication;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 *<p> 资源文件夹 /res/raw 工具类 </p>
 */
public class RawUtil {

	/**
	 * 资源文件转字符串，默认按照utf-8编码
	 * @param rawId  资源文件的id
	 * @return 字符串
	 */
	public static String GetString(int rawId){
		return GetString(rawId, "utf-8");
	}
	
	/**
	 * 资源文件转字符串
	 * @param rawId  资源文件的id
	 * @param encode 编码
	 * @return 字符串
	 */
	public static String GetString(int rawId, String encode){
		// Returns null when opening or reading fails; an error while closing the stream is
		// ignored.
		InputStream is = null;
		String str = null;
		try {
			is = ExApplication.Get().getResources().openRawResource(rawId);
			str = new String(IOUtils.toByteArray(is), encode);
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(is != null){
				try{
					is.close();
				}catch(IOException e){}
			}
		}
		return str;
	}
	
	/**
	 * 资源文件转输入流，调用者需要自己关闭流
	 * @param rawId  资源文件的id
	 * @return 输入流
	 */
	public static InputStream GetInputStream(int rawId){
		return ExApplication.Get().getResources().openRawResource(rawId);
	}
	
}
