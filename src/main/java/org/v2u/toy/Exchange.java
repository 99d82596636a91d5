/*
 * Adds JSON responses via Gson and typed input binding with validation. Query parameters or the
 * request body become an instance of the target class, which is then checked by Jakarta Bean
 * Validation and, if it has one, its public no-argument validate method; failures surface as
 * IllegalArgumentException.
 */
package org.v2u.toy;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;

import jakarta.validation.ConstraintViolation;
import jakarta.validation.Validator;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class Exchange extends Doge.BaseExchange {
  private final Validator validator;
  private final Gson gson;

  public Exchange(HttpExchange inner, Validator validator) {
    super(inner);
    this.validator = validator;
    gson = new Gson();
  }

  @Override
  public void json(Object data) {
    contentType("application/json");
    result(gson.toJson(data).getBytes(StandardCharsets.UTF_8));
  }

  public <T> T checkedParam(Class<T> targetClass) {
    var params = params();
    // The parameter map is round-tripped through JSON so Gson can match its keys to the target
    // class's fields by name.
    var json = gson.toJson(params);
    var bean = gson.fromJson(json, targetClass);
    return check(bean, targetClass);
  }

  public <T> T checkedBody(Class<T> targetClass) {
    var body = gson.fromJson(body(), targetClass);
    return check(body, targetClass);
  }

  public <T> T check(T bean, Class<T> targetClass) {
    Set<ConstraintViolation<T>> errors = validator.validate(bean);
    List<String> errList = new ArrayList<>();
    if (!errors.isEmpty()) {
      for (var err : errors) {
        // Each violation becomes "path:message"; all are joined by newlines into a single
        // exception message.
        errList.add(err.getPropertyPath() + ":" + err.getMessage());
      }
      throw new IllegalArgumentException(String.join("\n", errList));
    }
    try {
      // getMethod finds only public methods, including inherited ones.
      Method vm = targetClass.getMethod("validate");
      vm.invoke(bean);
    } catch (NoSuchMethodException e) {
      // a validate() method is optional
    } catch (InvocationTargetException | IllegalAccessException e) {
      // Exceptions thrown inside validate arrive wrapped by reflection, so the cause's message is
      // preferred.
      if (e.getCause() != null) {
        throw new IllegalArgumentException(e.getCause().getMessage());
      } else {
        throw new IllegalArgumentException(e.getMessage());
      }
    }
    return bean;
  }
}
