package com.company.fal.vakti.Model;

public class Messages {

    private String fal_id, falci_tipi, foto2, isim, date, answer, answerdate, status, stars, share_id, question, qanswer;

    public Messages(String fal_id, String falci_tipi, String foto2, String isim, String date, String answer,
                    String answerdate, String status, String stars, String share_id, String question, String qanswer) {
        this.fal_id = fal_id;
        this.falci_tipi = falci_tipi;
        this.foto2 = foto2;
        this.isim = isim;
        this.date = date;
        this.answer = answer;
        this.answerdate = answerdate;
        this.status = status;
        this.stars = stars;
        this.share_id = share_id;
        this.question = question;
        this.qanswer = qanswer;
    }

    public String getFalID() {
        return fal_id;
    }

    public String getFalci_tipi() {
        return falci_tipi;
    }

    public String getFoto2() {
        return foto2;
    }

    public String getIsim() {
        return isim;
    }

    public String getDate() {
        return date;
    }

    public String getAnswer() {
        return answer;
    }

    public String getAnswerdate() {
        return answerdate;
    }

    public String getStatus() {
        return status;
    }

    public String getStars() {
        return stars;
    }

    public String getShare_id() {
        return share_id;
    }

    public String getQuestion() {
        return question;
    }

    public String getQanswer() {
        return qanswer;
    }
}
