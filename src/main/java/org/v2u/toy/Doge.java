/*
 * Wraps a JDK HttpExchange so subclasses can answer a request. Setters add response headers,
 * result writes a 200 response and closes the exchange, and params and body read the query string
 * and request body as UTF-8. How data becomes JSON is left to subclasses through json.
 */
package org.v2u.toy;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class Doge {
  public abstract static class BaseExchange {
    protected final HttpExchange inner;

    public BaseExchange(HttpExchange inner) {
      this.inner = inner;
    }

    public abstract void json(Object data);

    public void contentType(String type) {
      inner.getResponseHeaders().set("Content-Type", type);
    }

    public void result(byte[] bytes) {
      // try (inner) closes the exchange once the bytes are written, which ends the response.
      // Headers such as Content-Type must be set before this call, since sendResponseHeaders sends
      // them.
      try (inner) {
        inner.sendResponseHeaders(200, bytes.length);
        inner.getResponseBody().write(bytes);
      } catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    }

    // a name with no '=' gets an empty value
    public Map<String, String> params() {
      var map = new HashMap<String, String>();
      // The raw query keeps %26 and %3D encoded, so the split on & and = happens before decoding.
      var query = inner.getRequestURI().getRawQuery();
      if (query == null) return map;
      // Example: name=Ann%20Lee&age=3 gives {name=Ann Lee, age=3}. A repeated name keeps its last
      // value.
      for (var pair : query.split("&")) {
        var kv = pair.split("=", 2);
        var value = kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "";
        map.put(URLDecoder.decode(kv[0], UTF_8), value);
      }
      return map;
    }

    public Reader body() {
      return new InputStreamReader(inner.getRequestBody(), UTF_8);
    }
  }
}
