/*
 * Shows a Pet holding a string, an int, a two-item list and a one-entry map through $, then prints
 * two lines through System.out that reach the output marked as literal text, and ends with a bare
 * $() call.
 */
import static user.UserUtils.$;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Run after a build with: java -cp target/classes example/ShowExample.java
 */
public class ShowExample {

    static class Pet {
        private String name = "Rex";
        private int age = 3;
        private List<String> toys = Arrays.asList("ball", "rope");
        private Map<String, Integer> visits = new HashMap<>();
    }

    public static void main(String[] args) {
        Pet pet = new Pet();
        pet.visits.put("vet", 2);
        $(pet);
        System.out.println("Printed text is marked as literal,");
        System.out.printf("line by line%nafter %s was shown%n", pet.name);
        $();
    }
}
