/*
 * Loads and saves the camera list as XML in an app-private file named ipcam.data. loadIPCam reads
 * the private file, or a bundled asset of the same name when that file is absent, and walks the
 * pull-parser events. A cam start tag opens a new IPCam; name and url start tags set a state flag
 * that tells the next text event which field to fill; a cam end tag adds the entry to the list.
 * saveIPCam writes the same list/cam/name/url structure back, so once a save has run, later loads
 * read the saved file and not the asset.
 */
package com.ralbeno.ipcam.data;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * IPC信息文件解析类
 *
 */
public class IPCamXML {
	private Context context;
	/**
	 * The private file and the asset share this name, so the private file, once written, shadows
	 * the asset on every later load.
	 */
	private static final String IPCAM_FILE_NAME = "ipcam.data";
	
	public IPCamXML(Context context) {  
        super();  
        this.context = context;  
    }
	
	/**
	 * 将文件中IPC信息加载到内存
	 * @return IPC信息列表
	 */
	public List<IPCam> loadIPCam() {  
		List<IPCam> lists = new ArrayList<IPCam>();
        IPCam camlist = null;  
        // The value 0 means no field is pending, 1 sends the next text to name and 2 sends it to
        // url; resetting to 0 after one text event keeps whitespace between tags from overwriting
        // a field.
        int state = 0;
        InputStream inStream = null;
        try {
			//先打开私有文件，不存在时改用assets中的默认文件
        	try
        	{
        		// openFileInput throws FileNotFoundException when nothing has been saved yet,
        		// which triggers the asset fallback.
        		inStream = context.openFileInput(IPCAM_FILE_NAME);
        	}
        	catch(FileNotFoundException e)
        	{
        		inStream = context.getAssets().open(IPCAM_FILE_NAME);
        	}
            //取得xml的解析器
            XmlPullParser xmlPull = Xml.newPullParser();
            //设置输入流  并指明编码方式
            xmlPull.setInput(inStream, "UTF-8");
            //产生第一个事件
            int event = xmlPull.getEventType();
            
            /**
             * 通过while循环不断的取出信息
             */
            while(event != XmlPullParser.END_DOCUMENT)
            {
            	switch(event)
            	{
                    	case XmlPullParser.START_DOCUMENT:
                                break;
                    	case XmlPullParser.START_TAG:
                    		// Each cam start tag begins a fresh object; any other tag, such as the
                    		// list root, leaves the state unchanged.
                    		if(xmlPull.getName().equals("cam")){
                    			camlist = new IPCam();      
                    		}else if(xmlPull.getName().equals("name")){
                    			state = 1;
                    		}else if(xmlPull.getName().equals("url")){
                    			state = 2;
                    		}  
                    		
                                break;
                    	case XmlPullParser.END_TAG:
                    			//当解析到cam元素结束时，把这个对象添加到集合中
                                if(xmlPull.getName().equals("cam")){
                                	// The entry is added even when its name or url element was
                                	// absent, leaving that field null.
                                	lists.add(camlist);
                                	camlist = null;
                                }  
                                break;  
                    	case XmlPullParser.TEXT:
                    		// For example, <name>Door</name> sets state 1 at the start tag, stores
                    		// Door here and returns the state to 0.
                    		if (state == 1) {
                    			camlist.name = xmlPull.getText(); 
                    			state = 0;
                    		} else if (state == 2) {
                    			camlist.url = xmlPull.getText(); 
                    			state = 0;
                    		}
						break;                      
            	}
	            event = xmlPull.next();
            }
        } catch (Exception e) {  
            Log.d("IPCamXML", e.toString());
        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    Log.d("IPCamXML", e.toString());
                }
            }
        }
        return lists;  
	}
	
	/**
	 * 将内存中IPC信息保存到文件中
	 * @param lists IPC信息列表
	 */
    public void saveIPCam(List<IPCam> lists) {
        FileOutputStream outStream = null;
        try {
        	//以私有模式打开文件
            outStream = this.context.openFileOutput(IPCAM_FILE_NAME, Context.MODE_PRIVATE);
            XmlSerializer serializer = Xml.newSerializer();
            //指定写到哪里去
            serializer.setOutput(outStream, "utf-8");
            //首先产生文档声明
            serializer.startDocument("utf-8", true);
            //设置根节点名称
            serializer.startTag(null, "list");
            // Each entry is written as one cam element holding name then url, the layout that
            // loadIPCam reads back.
            for (IPCam camlist : lists) 
            {
                serializer.startTag(null, "cam");
                serializer.startTag(null, "name");
                serializer.text(camlist.name);  
                serializer.endTag(null, "name");
                
                serializer.startTag(null, "url");
                serializer.text(camlist.url);              
                serializer.endTag(null, "url");
                
                serializer.endTag(null, "cam");
            }
            serializer.endTag(null, "list");
            serializer.endDocument();

            // The close in finally also runs when an exception skips this line; closing an already
            // closed FileOutputStream has no effect.
            outStream.flush();
            outStream.close();
        }
        
	    catch (Exception e) {  
	    	// A failure is only logged, so the file can be left holding a truncated document.
	    	Log.d("IPCamXML", e.toString());
	    } finally {
	    	if (outStream != null) {
	    		try {
	    			outStream.close();
	    		} catch (IOException e) {
	    			Log.d("IPCamXML", e.toString());
	    		}
	    	}
	    }  
    } 
}
