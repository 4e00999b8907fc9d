package ua.lormelor.common.models;

/**
 * Answer to a promo code. Nothing in the app reads its content.
 */
public class PromoCodeResponse {
}
