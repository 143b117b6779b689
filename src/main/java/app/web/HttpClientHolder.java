package app.web;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Http 클라이언트 홀더 - 앱 내부 http 전송시 사용
 */
public abstract class HttpClientHolder
{
	public static DefaultHttpClient client;

    public static HttpClient getClient() 
    {
		if (client == null) {
            client = new DefaultHttpClient();
        }
		return (client);
    }
}
