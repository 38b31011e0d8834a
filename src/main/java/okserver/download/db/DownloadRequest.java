/*
 * Holds a serializable description of an HTTP download request: cache mode, cache key and time,
 * URL, headers, params, and the method stored as a lowercase name. getMethod and createRequest
 * convert between request objects and that name for get, post, put, delete, options and head, so a
 * saved entry can be rebuilt as a new request of the same type.
 */
package okserver.download.db;

import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;
import com.lzy.okgo.request.DeleteRequest;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.HeadRequest;
import com.lzy.okgo.request.OptionsRequest;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.PutRequest;

import java.io.Serializable;

/*
 * DownloadRequest可以被序列化
 * */
public class DownloadRequest implements Serializable {
  private static final long serialVersionUID = -6883956320373276785L;

  public CacheMode cacheMode;
  public String url;
  public String cacheKey;
  public long cacheTime;
  public String method;
  public HttpHeaders headers;
  public HttpParams params;


  /**
   * Any other request type yields an empty string, which createRequest does not recognize and
   * turns into null.
   */
  public static String getMethod(BaseRequest request) {
    if (request instanceof GetRequest) return "get";
    if (request instanceof PostRequest) return "post";
    if (request instanceof PutRequest) return "put";
    if (request instanceof DeleteRequest) return "delete";
    if (request instanceof OptionsRequest) return "options";
    if (request instanceof HeadRequest) return "head";
    return "";
  }

  /**
   * method must not be null; an unknown name returns null, so callers must check the result.
   */
  public static BaseRequest createRequest(String url, String method) {
    if (method.equals("get")) return new GetRequest(url);
    if (method.equals("post")) return new PostRequest(url);
    if (method.equals("put")) return new PutRequest(url);
    if (method.equals("delete")) return new DeleteRequest(url);
    if (method.equals("options")) return new OptionsRequest(url);
    if (method.equals("head")) return new HeadRequest(url);
    return null;
  }
}
