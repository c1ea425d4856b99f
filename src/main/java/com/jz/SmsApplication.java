/*
 * Starts the Spring context and runs one command from the arguments. The forms are send phone app
 * sign [model] and check phone code app [model], and each prints the service's result; any other
 * input prints nothing.
 */
package com.jz;

import com.jz.service.SmsService;
import com.jz.sms.enums.Sign;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication public class SmsApplication {

    public static void main(String[] args) throws Exception {
        SmsService smsService = SpringApplication.run(SmsApplication.class, args).getBean(SmsService.class);
        String model = args.length > 4 ? args[4] : null;
        if (args.length > 3 && "send".equals(args[0])) {
            // Sign.valueOf throws for a name that is not one of the enum's constants.
            System.out.println(smsService.sendCode(args[1], args[2], Sign.valueOf(args[3]), model));
        } else if (args.length > 3 && "check".equals(args[0])) {
            System.out.println(smsService.checkCode(args[1], args[2], args[3], model));
        }
    }
}
