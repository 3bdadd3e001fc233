/*
 * Request and response model in which each field exercises one documentation feature: @Null on id,
 * notes and example on nickname, length and blank rules on name, a numeric range on age, and an
 * enum dictionary on status.
 */
package site.cymerex.example;

import io.swagger.annotations.ApiModelProperty;

import jakarta.validation.constraints.Max;
import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.Null;
import jakarta.validation.constraints.Size;

import lombok.Data;

import site.cymerex.slashdocstarter.annotations.ApiModelEnumMapping;

@Data
public class User {
    @ApiModelProperty("编号")
    @Null
    private Long id;

    @ApiModelProperty(value = "昵称", notes = "展示用", example = "slash")
    private String nickname;

    @ApiModelProperty("用户名")
    @NotBlank
    @Size(min = 2, max = 20)
    private String name;

    @ApiModelProperty("年龄")
    @Min(1)
    @Max(120)
    private Integer age;

    @ApiModelProperty("状态")
    @ApiModelEnumMapping(UserStatus.class)
    private Integer status;
}
