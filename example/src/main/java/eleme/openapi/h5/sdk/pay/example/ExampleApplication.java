/*
 * Boots a Spring Boot application whose component scan of this package picks up the
 * ExamplePayService controller.
 */
package eleme.openapi.h5.sdk.pay.example;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * Example provider application hosting {@link ExamplePayService}.
 */
@SpringBootApplication
public class ExampleApplication {

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }
}
