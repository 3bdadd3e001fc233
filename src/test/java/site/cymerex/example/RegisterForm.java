/*
 * Request form whose two fields are constrained in different validation groups, Create and Update,
 * so the docs can show that only the group named by @Validated applies.
 */
package site.cymerex.example;

import io.swagger.annotations.ApiModelProperty;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;

import lombok.Data;

@Data
public class RegisterForm {
    public interface Create {
    }

    public interface Update {
    }

    @ApiModelProperty("账号")
    @NotNull(groups = Create.class)
    private String account;

    @ApiModelProperty("密码")
    @NotBlank(groups = Update.class)
    private String password;
}
