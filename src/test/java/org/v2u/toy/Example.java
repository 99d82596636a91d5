/*
 * Starts a JDK HTTP server with one /user route. That route builds a User from a POST body or from
 * the GET query and answers with JSON. Any IllegalArgumentException raised while doing so is
 * answered with its message instead.
 */
package org.v2u.toy;

import com.sun.net.httpserver.HttpServer;

import jakarta.validation.Validation;
import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotBlank;

import java.io.IOException;
import java.net.InetSocketAddress;

public class Example {
  public static class User {
    @NotBlank public String name;
    @Min(0) public int age;

    public void validate() {
      // Only the name root is rejected here; blank names and negative ages are left to the
      // annotations.
      if ("root".equals(name)) throw new IllegalStateException("name root is reserved");
    }
  }

  public static HttpServer start(int port) throws IOException {
    // The validator is built once and shared by every request on the route.
    var validator = Validation.buildDefaultValidatorFactory().getValidator();
    // Port 0 lets the system pick a free port, which callers read back from getAddress.
    var server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
    server.createContext("/user", t -> {
      var ex = new Exchange(t, validator);
      try {
        var post = "POST".equals(t.getRequestMethod());
        ex.json(post ? ex.checkedBody(User.class) : ex.checkedParam(User.class));
      } catch (IllegalArgumentException e) {
        ex.json(e.getMessage());
      }
    });
    server.start();
    return server;
  }

  public static void main(String[] args) throws IOException {
    start(8080);
  }
}
