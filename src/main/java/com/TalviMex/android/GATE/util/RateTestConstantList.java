/*
 * Builds fixed lists of feedback tags for a test rating, one list for each star rating of three,
 * four and five, in a mock and a non-mock form. Every getter builds a new ArrayList on each call,
 * so a caller can toggle an item's checked state without changing a list returned to anyone else.
 * All items are built by addHandler, which starts them unchecked.
 */
package com.TalviMex.android.GATE.util;

import com.TalviMex.android.GATE.model.RateTestHandler;

import java.util.ArrayList;
import java.util.List;

public class RateTestConstantList {


    /* Tag Lists  */

    public static List<RateTestHandler> getMockRatingThree() {

        List<RateTestHandler> tag_array = new ArrayList<>();

        // Ids run 8–11, 12–15, 16–19, 20–23, 24–26 and 27–29 across the six lists, so no two tags
        // here share an id; the mock lists pass 1 as the last argument and the non-mock lists pass
        // 0.
        tag_array.add(addHandler(8, "Irrelevant Test Pattern/Question Type", 3, 1));  /* Mock */
        tag_array.add(addHandler(9, "User Interface does not match official", 3, 1));
        tag_array.add(addHandler(10, "Errors in Questions", 3, 1));
        tag_array.add(addHandler(11, "Technical Issues", 3, 1));

        return tag_array;
    }

    public static List<RateTestHandler> getRatingThree() {

        List<RateTestHandler> tag_array = new ArrayList<>();

        tag_array.add(addHandler(12, "Irrelevant Test Pattern/Question Type", 3, 0));
        tag_array.add(addHandler(13, "User Interface Not Friendly", 3, 0));
        tag_array.add(addHandler(14, "Errors in Questions", 3, 0));
        tag_array.add(addHandler(15, "Technical Issues", 3, 0));

        return tag_array;
    }

    public static List<RateTestHandler> getMockRatingFour() {

        List<RateTestHandler> tag_array = new ArrayList<>();

        tag_array.add(addHandler(16, "Test Pattern/Question Types need updating",4, 1));
        tag_array.add(addHandler(17, "User Interface does not exactly match official",4, 1));
        tag_array.add(addHandler(18, "Question Quality needs Improvement",4, 1));
        tag_array.add(addHandler(19, "Technical Glitches need to be taken care of",4, 1));

        return tag_array;
    }

    public static List<RateTestHandler> getRatingFour() {

        List<RateTestHandler> tag_array = new ArrayList<>();

        tag_array.add(addHandler(20, "Test Pattern/Question Types need updating",4, 0));
        tag_array.add(addHandler(21, "User Interface needs to be more friendly",4, 0));
        tag_array.add(addHandler(22, "Question Quality needs improvement",4, 0));
        tag_array.add(addHandler(23, "Technical Glitches need to be taken care of",4, 0));

        return tag_array;
    }

    public static List<RateTestHandler> getMockRatingFive() {

        List<RateTestHandler> tag_array = new ArrayList<>();

        // The five-star lists hold three tags, while the three- and four-star lists hold four
        // each.
        tag_array.add(addHandler(24, "Great Questions",5, 1));
        tag_array.add(addHandler(25, "User Interface exactly matches official",5, 1));
        tag_array.add(addHandler(26, "Test Relevant for Exam",5, 1));

        return tag_array;
    }

    public static List<RateTestHandler> getRatingFive() {

        List<RateTestHandler> tag_array = new ArrayList<>();

        tag_array.add(addHandler(27, "Great Questions",5, 0));
        tag_array.add(addHandler(28, "Great Interface",5, 0));
        tag_array.add(addHandler(29, "Test Relevant for Exam",5, 0));

        return tag_array;
    }


    /**
     * Copies the id, text, star rating and mock flag into a new handler; type is stored through
     * setIs_mock, and checked always starts false.
     */
    private static RateTestHandler addHandler(int id, String tag, int rating, int type) {
        RateTestHandler tag_handler = new RateTestHandler();
        tag_handler.setId(id);
        tag_handler.setFeedback_txt(tag);
        tag_handler.setRating(rating);
        tag_handler.setIs_mock(type);
        tag_handler.setChecked(false);
        return tag_handler;
    }

}
