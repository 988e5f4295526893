/*
 * Converts an EPUB file to a plain text file on a background thread, then tells the owning
 * EpubActivity. doInBackground opens the book with epublib, walks its spine in reading order,
 * strips each chapter to text through EpubActivity.extractText and appends it to one .txt file.
 * onPostExecute then runs on the UI thread, calling onConvertFinished and showing a toast.
 */
package com.is90.convert;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import net.sf.jazzlib.ZipFile;
import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.MediaType;
import nl.siegmann.epublib.domain.SpineReference;
import nl.siegmann.epublib.epub.EpubReader;
import nl.siegmann.epublib.service.MediatypeService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

final class EpubToTextTask extends AsyncTask<String, String, Object> {  
	EpubActivity activity;

	EpubToTextTask(EpubActivity ea) {
		activity = ea;
	}
	
	//在后台运行的线程
	@Override    
    protected Object doInBackground(String... params) {    
    	// Callers pass two strings in this order: the EPUB path, then the output directory path
    	// ending in a separator. Fewer than two throws here.
    	String ePubFilePathName = params[0];    
    	String targetDirPath = params[1];    
    	File ePubFile = new File(ePubFilePathName);    
           if (ePubFile.exists()) { //如果ePub文件存在    
        	Log.i("DEBUG", "EPUB \ufffd\u013c\ufffd\ufffd\ufffd\ufffd\ufffd: \n getParent = " + ePubFile.getParent() + "\n getPath() = "+ ePubFile.getPath() + "\n getName = " + ePubFile.getName());
            	   
           	final String fileName = ePubFile.getName();           
            EpubReader ePubReader = new EpubReader();    
            Book epub = null;    
            try { //初始化epub类    
            	// XHTML is given as the lazily loaded type, so chapter bytes stay in the zip until
            	// getData is called in the write loop. Any failure leaves epub null and ends the
            	// task with no output.
            	epub = ePubReader.readEpubLazy(new ZipFile(ePubFilePathName), "UTF-8", Arrays.asList(new MediaType[]{MediatypeService.XHTML}));    
            } catch (Exception e) {    
            	e.printStackTrace();  
        		Log.i("DEBUG", e.toString());  
            }    
            if (epub == null) {
            	return null;
            }
             //从epub类对象中获取电子书的内容
            List<SpineReference> spis = epub.getSpine().getSpineReferences();
             File targetDir = new File(targetDirPath);    
             if (!targetDir.exists()) { //如果文件不存,则创建    
            	Log.i("DEBUG", "\ufffd\ufffd\ufffd\ufffd\u013f\u00bc");
                 // mkdirs also creates any missing parent directories.
                 targetDir.mkdirs();    
            }
             
             // The directory and name are joined with no separator, so targetDirPath must end in
             // '/': "/sdcard/out/" and "book.epub" give "/sdcard/out/book.txt", and a name with no
             // dot, "book", keeps all of it.
             int dot = fileName.lastIndexOf(".");
             String outFileFullName = targetDirPath + (dot < 0 ? fileName : fileName.substring(0, dot))
						+ ".txt";
             
             Log.i("DEBUG", "outFileFullName = " + outFileFullName);
             
             //spis为电子书章节
             int size = spis.size();
		//new 构造出一个文件到磁盘了
	             // Replaces any existing file of that name, and closes it however the writing ends.
	             try (FileOutputStream output = new FileOutputStream(outFileFullName)) {
	                 // Chapters are written in spine order and joined with no separator between
	                 // them.
	                 int i = 0;    
	                 byte[] buffer;    
	                 String content;    
	                 while (i < size) { //逐个章节的内容转换为字符流写入到磁盘中    
	                	SpineReference sp=spis.get(i);
	                	// Both this decode and getBytes below use the platform default charset,
	                	// not the UTF-8 passed to readEpubLazy, so the output file is in that
	                	// default charset.
	                	content = new String(sp.getResource().getData());
	                	content = EpubActivity.extractText(content);
	                    buffer = content.getBytes();        
	                    output.write(buffer, 0, buffer.length);    
	                    i++;    
	                }    
	                output.flush();    
	                Log.i("DEBUG", "EPub2Text \ufffd\ufffd\ufffd");  
	            } catch (FileNotFoundException e) {    
	                 e.printStackTrace();    
	                 Log.i("DEBUG", e.toString());  
	            } catch (IOException e) {    
	                 e.printStackTrace();    
	                 Log.i("DEBUG", e.toString());  
	            }   
           }
           // Every path returns null, so onPostExecute runs whether or not a file was written,
           // including when the EPUB file does not exist.
           return null;    
    }

    @Override    
     protected void onPostExecute(Object result) {
    	 activity.onConvertFinished();
 		// 显示消息提示
 	        Toast.makeText(activity.context,"\ufffd\ufffd\u0461 ePub \ufffd\u9f2e\ufffd\u0475\ufffd\ufffd\ufffd", Toast.LENGTH_LONG).show();

 	        Log.i("DEBUG", "Toast.makeText");
         super.onPostExecute(result);    
     }
	
	
}
