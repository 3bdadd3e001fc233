/*
 * Minimal Spring Boot entry point that boots the starter as a host application would, giving the
 * tests a full context.
 */
package site.cymerex.example;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * 示例应用：扮演引入 starter 的宿主应用
 */
@SpringBootApplication
public class ExampleApplication {
    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }
}
