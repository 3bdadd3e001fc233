/*
 * Single endpoint outside /api, used to check that it lands only in the admin group.
 */
package site.cymerex.example.admin;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class AdminController {

    @GetMapping("/admin/health")
    public String health() {
        return "ok";
    }
}
