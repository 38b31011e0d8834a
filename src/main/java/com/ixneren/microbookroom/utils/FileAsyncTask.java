/*
 * Downloads a URL on an AsyncTask background thread into a named file in the external storage temp
 * directory, and returns the File, or null on any failure.
 */
package com.ixneren.microbookroom.utils;

import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileAsyncTask extends AsyncTask<Object,Void,File>  {
    private String fileName;
    private String url;

    @Override
    protected File doInBackground(Object... params) {
        fileName = (String) params[0];
        url=(String)params[1];
        return downLoadFile(url,fileName);
    }

    @Override
    protected void onPostExecute(File file) {
    }

    /**
     * 从网络获取文件，运行在子线程
     */
    private File downLoadFile(String url,String fileName) {
        HttpURLConnection httpUrl = null;
        InputStream inputStream = null;
        OutputStream os = null;
        File file = null;
        try {
            httpUrl = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and reading each time out after 5 seconds, and a timeout lands in the
            // catch, so the method returns null.
            httpUrl.setReadTimeout(5*1000);//设置超时时间
            httpUrl.setConnectTimeout(5*1000);//设置超时时间
            httpUrl.setRequestProperty("Charset", "UTF-8");
            httpUrl.setRequestMethod("GET");
            int responseCode=httpUrl.getResponseCode();
            // Only status 200 writes a file; every other code falls through and returns null.
            if(responseCode==200){   //访问成功
                inputStream = httpUrl.getInputStream();
                if(inputStream!=null){
                    // The temp directory is not created here, so if it does not exist,
                    // FileOutputStream throws and null is returned.
                    String filepath= Environment.getExternalStorageDirectory().toString()+"/temp";
                    file = new File(filepath, fileName);
                    os = new FileOutputStream(file);
                    byte[] buffer=new byte[1024];
                    int bytes=0;
                    while ((bytes=inputStream.read(buffer))!=-1){
                        os.write(buffer, 0, bytes);
                    }
                }
                if (os != null) {
                    os.flush();
                    os.close();
                    return file;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (httpUrl != null) {
                httpUrl.disconnect();
            }
        }
        return null;
    }
}
