/*
 * Sends hand-built requests to a task service on the local host through Apache HttpClient, and
 * prints each response's status line, headers and body to standard output. A request carries
 * either a task description as key=value properties text, built from a Properties object or from a
 * fixed string, or binary content read from a local file. Each request method creates its own
 * client, builds its URL from the shared base plus a path, executes once, and handles any I/O
 * failure by printing the stack trace. The bodies read by createTask, getTest1 and getResourceTest
 * go into the shared static responseString, so each such call overwrites the previous value; main
 * runs only createTask.
 */
package test;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.Properties;

import org.apache.http.HeaderIterator;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BufferedHeader;
import org.apache.http.util.EntityUtils;

public class HttpTestClient {

    private static final String URL = "http://localhost:8080/";
    /**
     * Holds the most recent body read by createTask, getTest1 or getResourceTest; it is null until
     * one of them runs, and createTask or getResourceTest set it back to null when a response has
     * no body.
     */
    private static String responseString = null;
    
    public static void main(String[] args) {
        createTask();
    }
    
    /**
     * Posts the test task as properties text to the task collection path and asks, through the
     * Accept header, for properties text in return.
     */
    private static void createTask() {
    	String servicePath = URL + "datasync/info/task";
        Properties taskConfig = getTestTaskProperties();
        
        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(servicePath);
        StringWriter strWriter = new StringWriter();
        PrintWriter writer	   = new PrintWriter(strWriter);

        // Properties.list writes a heading line before the key=value lines and shortens any value
        // longer than 40 characters; every value from getTestTaskProperties is shorter than that,
        // so all of them reach the body whole.
        taskConfig.list(writer);
        
        // Es handelt sich um properties
        try {
			StringEntity entity = new StringEntity(strWriter.toString());
			post.addHeader(new BasicHeader("Content-Type", "text/properties"));
			post.addHeader(new BasicHeader("Accept", "text/properties"));
			
			post.setEntity(entity);
			
			HttpResponse response = client.execute(post);
			
			StatusLine line = response.getStatusLine();
			System.out.println(line);
			// Each header is printed on its own line through its string form, which gives the name
			// followed by the value.
			HeaderIterator iterator = response.headerIterator();
			while(iterator.hasNext()) {
				BufferedHeader object = (BufferedHeader)iterator.next(); 
				System.out.println(object);
			}
			
			HttpEntity httpEntity = response.getEntity();
			
			// A response without a body gives a null entity, which EntityUtils.toString rejects,
			// so it is read only when present.
			responseString = httpEntity != null ? EntityUtils.toString(httpEntity) : null;
			System.out.println(responseString);
        } catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Fetches one task by id and asks for properties text, so id 7 gives the path
     * datasync/info/task/7.
     */
    private static void getTest1(int id) {
        String url = URL + "datasync/info/task/" + id;

        HttpClient client = new DefaultHttpClient();
        
        HttpGet get = new HttpGet(url);
        get.addHeader(new BasicHeader("Accept", "text/properties"));
        
        HttpResponse response=null;
        try {
	        response = client.execute(get);
				
	        StatusLine line = response.getStatusLine();
	        System.out.println(line);
			HeaderIterator iterator = response.headerIterator();
			while(iterator.hasNext()) {
				BufferedHeader object = (BufferedHeader)iterator.next(); 
				System.out.println(object);
			}
			
			HttpEntity httpEntity = response.getEntity();
			
			responseString = EntityUtils.toString(httpEntity);
			System.out.println(responseString);
        } catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Fetches one resource of a task without an Accept header, which leaves the content type to
     * the server. For example, taskId 3 and resourceId 9 give datasync/info/task/3/resource/9, and
     * the body is read as text into responseString.
     */
    public static void getResourceTest(int taskId, int resourceId)
    {
    	String url = URL + "datasync/info/task/" + taskId + "/resource/" + resourceId;

        HttpClient client = new DefaultHttpClient();
        
        HttpGet get = new HttpGet(url);
        
        HttpResponse response=null;
        try {
	        response = client.execute(get);
				
	        StatusLine line = response.getStatusLine();
	        System.out.println(line);
			HeaderIterator iterator = response.headerIterator();
			while(iterator.hasNext()) {
				BufferedHeader object = (BufferedHeader)iterator.next(); 
				System.out.println(object);
			}
			
			HttpEntity httpEntity = response.getEntity();
			
			responseString = httpEntity != null ? EntityUtils.toString(httpEntity) : null;
			System.out.println(responseString);
        } catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Posts the fixed two-resource task text from buildNewTask to the task collection path; the
     * response body is printed but not stored.
     */
    public static void postTest1() {
        String url = URL + "datasync/info/task";

        HttpClient client = new DefaultHttpClient();
        
        HttpPost post = new HttpPost(url);
        BasicHeader header = new BasicHeader("Content-Type", "text/properties");
        post.addHeader(header);
        
        StringEntity content = null;
		// If the StringEntity cannot be built, content stays null and the request below goes out
		// with no body.
		try {
			content = new StringEntity(buildNewTask());
			System.out.println("Setting content: " + content);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
        
        post.setEntity(content);
        // Prints the request line of the post before it is sent.
        System.out.println(post);
        
        HttpResponse response=null;
        try {
	        response = client.execute(post);
				
	        StatusLine line = response.getStatusLine();
	        System.out.println(line);
	        HeaderIterator iterator = response.headerIterator();
			while(iterator.hasNext()) {
				BufferedHeader object = (BufferedHeader)iterator.next(); 
				System.out.println(object);
			}
			
			HttpEntity httpEntity = response.getEntity();
			if(httpEntity != null)
				System.out.println(EntityUtils.toString(httpEntity));
  
        } catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Uploads the local image file as the body of resource 26 of task 13, labelled image/jpeg. If
     * the file cannot be read, buildBinaryContent returns an empty array and a zero-length body is
     * sent.
     */
    public static void putResource()
    {
    	int taskId		 = 13;
    	int resourceId	 = 26;
    	String url 		 = URL + "datasync/info/task/" + taskId + "/resource/" + resourceId;
    	HttpClient client= new DefaultHttpClient();
    	HttpPut put = new HttpPut(url);
    	
    	BasicHeader header = new BasicHeader("Content-Type", "image/jpeg");
    	put.addHeader(header);
    	
    	ByteArrayEntity content=null;
		content = new ByteArrayEntity(buildBinaryContent());
    	put.setEntity(content);
    	
    	HttpResponse response = null;
    	try {
	        response = client.execute(put);
				
	        StatusLine line = response.getStatusLine();
	        System.out.println(line);
	        HeaderIterator iterator = response.headerIterator();
			while(iterator.hasNext()) {
				BufferedHeader object = (BufferedHeader)iterator.next(); 
				System.out.println(object);
			}
			
			HttpEntity httpEntity = response.getEntity();
			if(httpEntity != null)
				System.out.println(EntityUtils.toString(httpEntity));
        } catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Closes task 1 with remark OK through a bodiless PUT on datasync/info/task/close/1/OK; only
     * the status line and headers are printed, and the response body is never read.
     */
    public static void finishTask()
    {
    	int taskId = 1;
    	String remark = "OK";
    	String url = URL + "datasync/info/task/close/" + taskId + "/" + remark;
    	HttpClient client = new DefaultHttpClient();
    	HttpPut put = new HttpPut(url);
    	HttpResponse response = null;
    	try {
	        response = client.execute(put);
				
	        StatusLine line = response.getStatusLine();
	        System.out.println(line);
	        HeaderIterator iterator = response.headerIterator();
			while(iterator.hasNext()) {
				BufferedHeader object = (BufferedHeader)iterator.next(); 
				System.out.println(object);
			}
    	} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * try-with-resources closes the file stream on every path; an open or read failure is printed,
     * and the method then falls through to return an empty array rather than null.
     */
    private static byte[] buildBinaryContent()
    {
    	try (BufferedInputStream input = new BufferedInputStream(new FileInputStream(new File("d:/IMG_1620.JPG")))) {
			return readFromStream(input);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
    	return new byte[0];
    }
    
    /**
     * Copies the stream into memory in chunks of up to 1000 bytes until read signals end of stream
     * with -1. A read may fill the buffer only partly, so only the first wasRead bytes of each
     * chunk are copied; a 2500-byte stream could arrive as 1000, 1000 and 500 before the -1.
     */
    private static byte[] readFromStream(InputStream stream) throws IOException
    {
    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
    	byte[] buffer = new byte[1000];
    	int wasRead=0;
    	do
    	{
    		wasRead = stream.read(buffer);
    		// A read of 0 bytes writes nothing and the loop continues, because only -1 ends it.
    		if(wasRead > 0)
    			baos.write(buffer, 0, wasRead);
    	}
    	while(wasRead > -1);
    	
    	return baos.toByteArray();
    }
    
    /**
     * Builds the task that createTask sends: client id 100, a retry count, an empty info text, one
     * task metainfo entry, and one resource at index 0 with its own metainfo. Keys share the task.
     * prefix, and resources are numbered as task.N.resource.. Every value is a String, which
     * Properties.list requires, and the client id is converted with Long.toString to keep that
     * true.
     */
    private static Properties getTestTaskProperties() {
        Properties prop = new Properties();
        prop.put("task.clientId", Long.toString(100L));
        prop.put("task.identifier", "Test Case");
        prop.put("task.info", "");
        prop.put("task.retry", "5");
        prop.put("task.metainfo.upload", "log file");
        prop.put("task.0.resource.name", "log.txt");
        prop.put("task.0.resource.checksum", "0123456");
        prop.put("task.0.resource.metainfo.filetype", "text");
        return prop;
    }
    
    /**
     * Returns the task description as raw key=value lines, each ending in a newline, with
     * resources at indexes 0 and 1. Because validfrom and validtill are fixed numbers, every call
     * returns the same text.
     */
    private static String buildNewTask() {
        StringBuilder builder = new StringBuilder();
        
        // task section
        builder.append("task.clientId=800\n");
        builder.append("task.identifier=INFO\n");
        builder.append("task.info=test\n");
        builder.append("task.retry=5\n");
        builder.append("task.validfrom=10000000\n");
        builder.append("task.validtill=20000000\n");
        
        // metainfo section for tasks
        builder.append("task.metainfo.nudeln=true\n");
        builder.append("task.metainfo.salat=mit feta\n");
        
        // resource section
        builder.append("task.0.resource.name=new value\n");
        builder.append("task.0.resource.validfrom=10000000\n");
        builder.append("task.0.resource.validtill=20000000\n");
        builder.append("task.0.resource.checksum=123456789\n");
        
        // metainfo section for resources
        builder.append("task.0.resource.metainfo.task=update\n");
        builder.append("task.0.resource.metainfo.mode=save log\n");
        
        // further resource tag with metainfo tags
        builder.append("task.1.resource.name=SchniPoSa\n");
        builder.append("task.1.resource.validfrom=20000000\n");
        builder.append("task.1.resource.validtill=30000000\n");
        builder.append("task.1.resource.checksum=0101010101\n");
        
        // metainfo section for resources
        builder.append("task.1.resource.metainfo.panade=true\n");
        builder.append("task.1.resource.metainfo.sosse=nach jeager art\n");
        
        
        return builder.toString();
    }
}
