/*
 * Runs as the thread behind SentenceReader, pulling paragraphs from reader.source and cutting each
 * into pieces that end at a punctuation mark, and puts each piece into reader.sink in order. The
 * outer loop stops on interrupt, on stopRequested, on a null source or sink, or when nextText
 * returns null. The inner loop checks only stopRequested, so an interrupt is seen only between
 * paragraphs.
 */
package com.is90.reader;

import android.util.Log;

/**
 * 分句工作线程
 */
final class SentenceWorker extends Thread
{
	private final SentenceReader reader;

	SentenceWorker(final SentenceReader sreader) {
		this.reader = sreader;
	}

	@Override
	public final void run() {
		String text = null;

		while (!Thread.currentThread().isInterrupted()
				&& !reader.stopRequested && reader.source != null
				&& reader.sink != null && (text = reader.source.nextText()) != null)
		{
			 // startpos advances once per character consumed, so after a break the next piece
			 // begins just past the mark. An empty paragraph gives endpos -1 and no pieces.
			 // Example: "你好，世界。" yields "你好，" then "世界。".
			 int startpos = 0;           // 段起始
		     int endpos = text.length()-1; 	           // 段结束
		     
			 while (endpos >= startpos && !reader.stopRequested)
		     {
		    	 StringBuffer out = new StringBuffer();//待读出的整句
		         for (int i = startpos; i <= endpos; i++)
		         {  
		            startpos++;
		            char ch = text.charAt(i);

		            // i > 0 guards charAt(i-1), which may reach into the previous piece. The
		            // listed character pairs and every '米' get a space inserted before the
		            // character.
		            if (i>0)
		         	{
		         		// 检测特殊字符
		         		if (ch=='注' && text.charAt(i-1)=='请')
		         		{
		         			out.append(' ');
		         		}
		         		else if (ch=='方' && text.charAt(i-1)=='前')
		         		{
		         			out.append(' ');
		         		}
		         		else if (ch=='后' && text.charAt(i-1)=='随')
		         		{
		         			out.append(' ');
		         		}
		        		else if (ch=='里' && text.charAt(i-1)=='公')
		        		{
		         			out.append(' ');
		         		}
		        		else if (ch=='米')
		        		{
		        			out.append(' ');
		        		}
		        		else if (ch=='震' && text.charAt(i-1)=='地')
		        		{
		         			out.append(' ');
		         		}
		         	}
		            
		            out.append(ch);

		            if (i > 0)
		            {
		               // 检测特殊语境及排除错误预判
		               if (ch == '.' && i>0)
		               {
		            	   boolean ignore = false;
		            	   char [] mark = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};
		            	   for(int j=0; j<mark.length; j++)
		            	   {
		            		   if (text.charAt(i-1) == mark[j])
		            		   {
		            			   ignore = true;
		            			   break;
		            		   }
		            	   }
		            	   
		            	   // A '.' right after a digit skips the mark check, so "3.14" stays in
		            	   // one piece.
		            	   if (ignore)
		            	   {
		            		   continue;
		            	   }
		               }
		            }
		            
		            // 检测分句标记：终结、停顿
		            boolean hit = false;
		            char [] mark = {'!', '?', ':', ';', ',', '.',
		            		'！', '…', '：', '；', '’', '，', '。','？'};
		            for(int j=0; j<mark.length; j++)
		            {
		            	if (ch == mark[j])
		            	{
		            		hit = true;
		            		break;
		            	}
		            }
		            if (hit)
		            {
		               break;
		            }
		            
		         	if (i == endpos)  break; // 已读取到段尾
		         }//end for
		         Log.i("DEBUG", out.toString());
		         reader.sink.put(out.toString());
		     }//end while
		     
		     
		}//end while
	}//end run

        
}
