package com.obvania.stayintouch4;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.obvania.stayintouchexq.TimeAction;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

class PictureDownloadAsync extends AsyncTask<String, String, String> {
	Context context=null;
    String mNumberToDelete="";
    boolean mGotFile=false;

    @Override
	protected void onPreExecute() {
        context=StayInTouch.getContext();
        super.onPreExecute();
	}
	
	
	@Override
	protected String doInBackground(String... f_url) {
		Logd(String.format("in do in backgrtound %s %s",f_url[0],"just testing"));
		//get the incoming parameter
		
		int intIn=0;
		String inc=f_url[0];
        mNumberToDelete=f_url[0];
		
		String urlIn =String.format( "%s%s.jpg", "http://www.photoserver.example/familyphotos/",inc);
		String urlInSkype =String.format( "%s%s.jpg", "http://www.mirrorserver.example/familyphotos/",inc);

    	//create the folder
    	File folder = new File(Environment.getExternalStorageDirectory(), "/androidtelehealth/familyphotos");
   	    folder.mkdirs();
   	    //get the little text file for the string it has info about the photo
    	String fn=folder.getPath()+'/'+inc+".jpg";	
   	    String ft=folder.getPath()+'/'+inc+".txt";
   	    //create the local mydir/9.jpg
   	    intIn=getTheFile(urlIn,fn);
   	    //fall back to the second server
    	if (intIn<=0){
    		intIn=getTheFile(urlInSkype,fn);
    	}
    	mGotFile = intIn>=0;	// a movie's picture may be empty

	    
		Logd(String.format( "doInBackground(String... params) %s %s-%s",urlIn,fn,ft));

		return ft;
	 
		
	}

	 @Override
	protected void onProgressUpdate(String... progress) {
	}

	@Override
	protected void onPostExecute(String gotFromDoInBkgnd) {
		Logd(String.format(" onPostExecute  PictureDownloadAsync =%s %d",gotFromDoInBkgnd,StayInTouch.mAndroidVersion ));
		String filename=gotFromDoInBkgnd;
        String s =AgeingLib.readTextFile(new File(gotFromDoInBkgnd));

	 	//text files are stored encrypted; on Android version > 22 decrypt and rewrite them
        if(AgeingLib.GetFileExt(filename).toLowerCase().equals("txt") && StayInTouch.mAndroidVersion >22){
            Logd(String.format(" encrypted =%s",s));
            s=AgeingLib.decrypt(s);
            Logd(String.format(" decrypted =%s",s));
            try {
                AgeingLib.writeTextFile(filename,s);
            }catch(Exception e){
                ///could not write
                Logd(String.format(" problem in write decrypted =%s",e.toString()));
            }
        }

	 	if(s.startsWith("(Mov")){
	 		String movieURL=s.substring(7,s.indexOf(")"));
	 		Logd(String.format("movieURL = %s",movieURL));
	 		TimeAction ta=new TimeAction(0, TimeAction.RUN_YOU_TUBE, movieURL);
	 		StayInTouch.addActionQueueUnique(ta);
	 	}

        //ask the server to delete the downloaded picture, once there is a local copy
         String url =String.format("http://www.photoserver.example/webtest/ageinghandler.php?do=deleteonefamilypic&inc=%s",mNumberToDelete);
         Logd(String.format(" delete pic  =%s %s",mNumberToDelete,url));
        try {
            if (mGotFile) new WebCall().execute(url,String.format("%d", 0));
        } catch(Exception e){
            e.printStackTrace();
        }

		//new request for the jpgs remaining
		StayInTouch.deleteActionQueue(TimeAction.NEXT_FAMILY_PICTURE);
		StayInTouch.getAgingFamilyPicture();
		AgingFamilyPicture.jpgs=null;//clear so will request new sequence
        StayInTouch.getAgingFamilyPicture().clearNextPicture();

        //time action = get next picture name  after a delay of 0 
		StayInTouch.addActionQueueUnique(new TimeAction(0, TimeAction.NEXT_FAMILY_PICTURE, "from download picture"));
		
		//time action = build slide not wait
		StayInTouch.addActionQueueUnique(new TimeAction(2, TimeAction.DO_POLLING,"from download picture"));
		
	}
    private void Logd(String toLog){
    }




    
    int getTheFile(String surl, String filename){
    	Logd(String.format("getthefile %s",surl));
    	int lengthOfFile=0;
        try{

        	Logd(String.format("filename :%s %s ",filename,surl));

            URL url = new URL(surl);
            URLConnection conexion = url.openConnection();
            conexion.connect();
            // this will be useful so that you can show a tipical 0-100% progress bar
            lengthOfFile = conexion.getContentLength();
            Logd(String.format("length: %d name = %s ",lengthOfFile,filename));

            if(lengthOfFile>0){

            Logd(String.format("length: %d ",lengthOfFile));

            // download the file
            try (InputStream input = new BufferedInputStream(url.openStream());
                 OutputStream output = new FileOutputStream(filename)) {

            byte data[] = new byte[1024];

            int count=0;
            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);
            }

            output.flush();

            // closing streams
            output.close();
            input.close();
            }
            }

        } catch (Exception e) {
            //error downloading the file
        	Logd(String.format( "downloading file problem "));
       e.printStackTrace();
            lengthOfFile=-1;	// failed, so the caller falls back and keeps the server's copy
        }

        return lengthOfFile;

     }



 }
