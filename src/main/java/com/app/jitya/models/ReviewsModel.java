package com.app.jitya.models;

import java.io.Serializable;

/**
 * One entry of the "1" list of FeedbackOvrModel. Nothing reads its contents.
 */
public class ReviewsModel implements Serializable {
}
