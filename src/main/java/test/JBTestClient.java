/*
 * Runs one task through its whole life on the local task service. main posts a new task, reads the
 * server-assigned task id from the reply, fetches the task to learn the generated resource ids,
 * fetches both resources and then closes the task. Every request goes through execute, which uses
 * a fresh client, prints the status line, headers and body, and loads a properties body into the
 * Properties object the caller passes. The steps depend on that order, because each later path
 * uses ids parsed from an earlier reply, and request or parsing failures propagate out of main.
 */
package test;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.apache.http.HeaderIterator;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BufferedHeader;
import org.apache.http.util.EntityUtils;

public class JBTestClient {
	
    private static final String URL = "http://localhost:8080/";
    
    /**
     * If a reply lacks an expected id key, Integer.parseInt receives null and throws
     * NumberFormatException, which ends the run before the later steps.
     */
    public static void main(String[] args) throws Exception{
    	int serverTaskId = postTest();
       	Properties taskProperties=getTest(serverTaskId);
       	
       	//so bekomme ich die generierten IDs
       	int resource0=Integer.parseInt(taskProperties.getProperty("task.0.resource.id"));
       	int resource1=Integer.parseInt(taskProperties.getProperty("task.1.resource.id"));
        
        // Both resources are fetched under the same task id; for example, task 5 with resource id
        // 11 gives datasync/info/task/5/resource/11.
        getResourceTest(serverTaskId, resource0);
        getResourceTest(serverTaskId, resource1);
        
        
        // Closing comes last, after both resources have been read.
        finishTask(serverTaskId);
    }
 
    /**
     * Sends a GET with no Accept header and returns the properties parsed from the reply; if the
     * reply has no body, the returned object stays empty.
     */
    private static Properties getTest(int id) throws Exception{
        System.out.println("--------getTest + id" + id + " started" );
    	String url = URL + "datasync/info/task/" + id;
        HttpGet get = new HttpGet(url);
        Properties properties=new Properties();
        execute(get, properties);
        System.out.println("--------getTest + id" + id + " finished" );
        return properties;
    }
    
    /**
     * Passes null to execute, so the resource body is printed but not kept.
     */
    public static void getResourceTest(int taskId, int resourceId) throws Exception
    {
    	System.out.println("getResourceTest  taskId" + taskId + " resourceId" + resourceId );
    	
    	String url = URL + "datasync/info/task/" + taskId + "/resource/" + resourceId;
        HttpGet get = new HttpGet(url);
        execute(get, null);
        System.out.println("getResourceTest taskId:" + taskId + " resourceId:" + resourceId + " finished" );
    }

    
    /**
     * Posts the generated task text and returns the id the server reports under task.taskId; a
     * reply line task.taskId=42, for example, makes this return 42.
     */
    public static int postTest() throws Exception{
        String url = URL + "datasync/info/task";
        HttpPost post = new HttpPost(url);
        BasicHeader header = new BasicHeader("Content-Type", "text/properties");
        post.addHeader(header);
        
        StringEntity content = null;
        // On an encoding failure content stays null and the post goes out with no body, and the id
        // lookup below then depends entirely on what the server replies.
        try {
            content = new StringEntity(buildNewTask());
            System.out.println("Setting content: " + content);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        post.setEntity(content);
        System.out.println(post);
        
        Properties properties=new Properties();
        execute(post, properties);
        return Integer.parseInt(properties.getProperty("task.taskId"));
    } 
    
    public static void putResource(int taskId, int resourceId) throws Exception
    {
        String url          = URL + "datasync/info/task/" + taskId + "/resource/" + resourceId;
        HttpPut put = new HttpPut(url);
        BasicHeader header = new BasicHeader("Content-Type", "image/jpeg");
        put.addHeader(header);
        
        ByteArrayEntity content=null;
        content = new ByteArrayEntity(buildBinaryContent());
        put.setEntity(content);
        execute(put, null);
    }
    
    /**
     * Performs one request with a client made just for it, and shuts that client's connection
     * manager down in the finally block, so connections are released even when reading fails. The
     * body is read once as text and printed. When taskProperties is non-null the text is parsed
     * into that object, adding to any keys it already holds; this is how postTest and getTest
     * receive their results.
     */
    protected static void execute(HttpUriRequest request, Properties taskProperties) throws Exception
    {
        HttpClient client = new DefaultHttpClient();
        try {
            HttpResponse response=null;
            response = client.execute(request);
            
            StatusLine line = response.getStatusLine();
            System.out.println("execute---response statusLine---start-----");
            System.out.println(line);
            System.out.println("execute---response statusLine---finish-----");
        
            System.out.println("execute---response headerIterator---start-----");
            HeaderIterator iterator = response.headerIterator();
            while(iterator.hasNext()) {
                BufferedHeader object = (BufferedHeader)iterator.next(); 
                System.out.println(object);
            }
            System.out.println("execute---response headerIterator---finish-----");
        
            HttpEntity httpEntity = response.getEntity();
            if(httpEntity != null){
                System.out.println("execute---response httpEntity---start-----");
                String httpEntityString = EntityUtils.toString(httpEntity);
                System.out.println(httpEntityString);
                // With a null argument, a local empty Properties is created only so that the print
                // below works; it is never filled or returned.
                if(taskProperties==null){
                    taskProperties=new Properties();
                }else{
                    taskProperties.load(new ByteArrayInputStream(httpEntityString.getBytes()));
                }
                System.out.println(taskProperties.toString());
                System.out.println("execute---response httpEntity---finish-----");
            }
        } finally {
            // Shutdown affects only this call's client; the next execute builds a new one.
            client.getConnectionManager().shutdown();
        }
    }
    
    /**
     * Closes the task with remark OK through a bodiless PUT; for example, task 5 gives
     * datasync/info/task/close/5/OK.
     */
    public static void finishTask(int taskId) throws Exception
    {
        String remark = "OK";
        String url = URL + "datasync/info/task/close/" + taskId + "/" + remark;
        HttpPut put = new HttpPut(url);
        execute(put, null);
    }
    
    /**
     * Reads the whole file into memory; a missing or unreadable file throws IOException to the
     * caller.
     */
    private static byte[] buildBinaryContent() throws Exception
    {
        return FileUtils.readFileToByteArray(new File("d:/IMG_1620.JPG"));
    }
    
    /**
     * Builds the key=value task text with two resources, setting each validity window to run from
     * 600000 ms (ten minutes) before the current time to ten minutes after it.
     */
    private static String buildNewTask() {
        StringBuilder builder = new StringBuilder();
        
        // task section
        builder.append("task.clientId=800\n");
        builder.append("task.identifier=INFO\n");
        builder.append("task.info=test\n");
        builder.append("task.retry=5\n");
        // Each currentTimeMillis call is made separately, so the bounds can differ by a few
        // milliseconds. At a clock of 1,000,000,000 ms this gives validfrom 999,400,000 and
        // validtill 1,000,600,000.
        builder.append("task.validfrom=" + (System.currentTimeMillis() - 600000L) +"\n");
        builder.append("task.validtill=" + (System.currentTimeMillis() + 600000L) +"\n");
        
        // metainfo section for tasks
        builder.append("task.metainfo.nudeln=true\n");
        builder.append("task.metainfo.salat=mit feta\n");
        
        // resource section
        builder.append("task.0.resource.name=new value\n");
        builder.append("task.0.resource.validfrom=" + (System.currentTimeMillis() - 600000L) +"\n");
        builder.append("task.0.resource.validtill=" + (System.currentTimeMillis() + 600000L) +"\n");
        builder.append("task.0.resource.checksum=123456789\n");
        
        // metainfo section for resources
        builder.append("task.0.resource.metainfo.task=update\n");
        builder.append("task.0.resource.metainfo.mode=save log\n");

        // further resource tag with metainfo tags
        builder.append("task.1.resource.name=SchniPoSa\n");
        builder.append("task.1.resource.validfrom=" + (System.currentTimeMillis() - 600000L) +"\n");
        builder.append("task.1.resource.validtill=" + (System.currentTimeMillis() + 600000L) +"\n");
        builder.append("task.1.resource.checksum=0101010101\n");
        
        // metainfo section for resources
        builder.append("task.1.resource.metainfo.panade=true\n");
        builder.append("task.1.resource.metainfo.sosse=nach jeager art\n");
        

        return builder.toString();
    }
}
