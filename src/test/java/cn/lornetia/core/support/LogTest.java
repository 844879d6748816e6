/*
 * Boots a web context with one controller and checks captured stdout for two logs: the request
 * log, whose pointcut comes from a property, and the @SysLog operation log, which a second
 * property switches on. A forwarded request must log the URL, the first forwarded IP, the
 * arguments and response as JSON, and the operation lines. A response that cannot be serialized
 * for logging must still reach the client, and with the operation log off only the request lines
 * appear.
 */
package cn.lornetia.core.support;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import cn.lornetia.core.annotation.SysLog;

import com.fasterxml.jackson.annotation.JsonIgnore;

import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.context.annotation.Import;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@SpringBootTest(classes = LogTest.App.class, properties = {
        "lornetia.app.request-log.execution=execution(* cn.lornetia.core.support.LogTest.OrderController.*(..))",
        "lornetia.app.operation-log.enabled=true"})
@AutoConfigureMockMvc
@ExtendWith(OutputCaptureExtension.class)
class LogTest {

    @SpringBootConfiguration
    @EnableAutoConfiguration
    @Import(OrderController.class)
    static class App {
    }

    @RestController
    static class OrderController {
        @SysLog("cancel an order")
        @GetMapping("/orders/{id}/cancel")
        public String cancel(@PathVariable int id, @RequestParam String reason) {
            return "cancelled " + id;
        }

        @GetMapping("/orders/{id}")
        public Order order(@PathVariable int id) {
            return new Order();
        }
    }

    /** Jackson leaves the getter out; fastjson calls it and fails. */
    static class Order {
        public String getStatus() {
            return "open";
        }

        @JsonIgnore
        public String getNote() {
            throw new IllegalStateException("no note");
        }
    }

    @Autowired
    MockMvc mvc;

    @Test
    void requestAndOperationAreLogged(CapturedOutput output) throws Exception {
        // The header names two hops, and the log must show only the first one.
        mvc.perform(get("/orders/7/cancel").param("reason", "late").header("X-Forwarded-For", "203.0.113.9, 10.0.0.1"))
                .andExpect(content().string("cancelled 7"));
        // Request Args and Operation Args both show the path and query values as one JSON array in
        // parameter order; the "\n" after the IP rules out anything following the first address.
        assertThat(output.getOut())
                .contains("URL            : http://localhost/orders/7/cancel")
                .contains("IP             : 203.0.113.9\n")
                .contains("Request Args   : [7,\"late\"]")
                .contains("Response Args  : \"cancelled 7\"")
                .contains("Operation      : cancel an order")
                .contains("Operation Args : [7,\"late\"]");
    }

    @Test
    void responseThatCannotBeLoggedIsStillReturned() throws Exception {
        // The body still matches even though getNote throws inside the logging serializer.
        mvc.perform(get("/orders/9")).andExpect(content().json("{\"status\":\"open\"}"));
    }

    // The nested class reuses the outer setup but overrides the operation-log property, so Spring
    // builds a separate context for it.
    @Nested
    @TestPropertySource(properties = "lornetia.app.operation-log.enabled=false")
    class OperationLogDisabled {
        @Autowired
        MockMvc mvc;

        @Test
        void sysLogMethodLogsNoOperation(CapturedOutput output) throws Exception {
            mvc.perform(get("/orders/8/cancel").param("reason", "late"))
                    .andExpect(content().string("cancelled 8"));
            // Request logging still runs, but the @SysLog text never appears.
            assertThat(output.getOut()).contains("Response Args  : \"cancelled 8\"")
                    .doesNotContain("cancel an order");
        }
    }
}
