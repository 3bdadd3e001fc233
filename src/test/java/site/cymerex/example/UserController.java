/*
 * Endpoints under /api/users that feed the two models into request-body documentation: create
 * validates User with the default group through @Valid, while register limits validation to
 * RegisterForm.Create.
 */
package site.cymerex.example;

import jakarta.validation.Valid;

import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/users")
public class UserController {

    @PostMapping
    public User create(@Valid @RequestBody User user) {
        return user;
    }

    @PostMapping("/register")
    public String register(@Validated(RegisterForm.Create.class) @RequestBody RegisterForm form) {
        return form.getAccount();
    }
}
