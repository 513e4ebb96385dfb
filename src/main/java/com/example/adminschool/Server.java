package com.example.adminschool;

/*
* multiuser_server = server used for login
* project_server = server used for API calls after login
* */

public class Server {
    public static String multiuser_server = "https://school.example/schoolplus/";
    public static String[] project_server = {""};
}
