package com.is90.charset;

import android.util.Log;

import org.mozilla.universalchardet.UniversalDetector;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public final class CharsetDetector {
	 /**
	  * A null file, or no name from the detector, both yield "GBK".
	  */
	 public static String detectCharset(File file) {
		    String charset = null;
		    
		    if (file == null)
		    	return "GBK";

		    byte[] buffer = new byte[8192];
		    int read;
		    UniversalDetector chardet = new UniversalDetector(null);      
		    // The file is closed however the reading ends.
		    try (FileInputStream fis = new FileInputStream(file)) {
		      // At most three 8192-byte reads, 24576 bytes in all; stops earlier at end of file or
		      // once chardet.isDone() is true.
		      for (int i = 0; i < 3 && (read = fis.read(buffer)) > 0 && !chardet.isDone(); i++)
		        chardet.handleData(buffer, 0, read);
		    }
		    catch (IOException e) { 
		    	e.printStackTrace();
		    }
		    
		    // An I/O failure is only printed, and the steps below still run.
		    chardet.dataEnd();
		    charset = chardet.getDetectedCharset();
		    if (charset == null)
		    {
		    	charset = "GBK"; //默认编码格式
		    }
		    chardet.reset();
		    
		    System.gc();
		    
		    Log.i("Reader", "\ufffd\u013c\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u02bd\ufffd\ufffd -jUniversalChardet\ufffd\ufffd" + charset);

		    return charset;
		  }
}
